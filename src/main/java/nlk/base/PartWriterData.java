package nlk.base;

/**
 * One part that a PartWriter gives: its name, its content type and its data.
 */
public class PartWriterData
{
   private String _partName;
   private String _contentType;
   private Object _generatedData;

   public PartWriterData( String partName, String contentType, Object generatedData )
   {
      _partName = partName;
      _contentType = contentType;
      _generatedData = generatedData;
   }

   public String getPartName()
   {
      return _partName;
   }

   public String getContentType()
   {
      return _contentType;
   }

   public Object getGeneratedData()
   {
      return _generatedData;
   }
}
