/*
 * Holds one search hit as a serializable value: name, description, MIME type, score and icon. The
 * icon is looked up through IconMapper on the first getIcon call. If a real MIME type has been
 * set, its alias icon is used; otherwise the icon for the declared MIME type is used.
 */
package nlk.indexer;

import java.io.Serializable;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.util.IconMapper;

public class SearchResult implements Serializable
{
  public SearchResult (String name, String desc, MIMEType mimeType, Float score, ImageIcon icon) {
    _name     = name; _desc = desc; _MIMEType = mimeType; _score = score; _icon = icon;
  }

  public MIMEType getMIMEType() {return _MIMEType;}
  public void setMIMEType(MIMEType mimeType) {_MIMEType = mimeType;}

  public String getName() {return _name;}
  public void setName(String name) {_name = name;}

  public Float getScore() {return _score;}
  public void setScore(Float score) {_score = score;}

  public String getDesc() {return _desc;}
  public void setDesc(String desc) {_desc = desc;}

  /**
   * Caches the looked-up icon in _icon, so calling setRealMimeType after getIcon has run no longer
   * changes the icon. A null lookup result is tried again on the next call, and setIcon(null)
   * forces a fresh lookup.
   */
  public ImageIcon getIcon() {
    if (_icon == null) {
      if(_realMimeType != null) { _icon = IconMapper.getAssociatedAliasIcon(_realMimeType);}
      else {
        _icon = IconMapper.getAssociatedIcon(_MIMEType);
      }
    }
    return _icon;
  }
  public void setIcon(ImageIcon icon) {_icon = icon;}

  public MIMEType getRealMimeType() {
    return _realMimeType;
  }
  public void setRealMimeType(MIMEType realMimeType) {
    _realMimeType = realMimeType;
  }

boolean isAlias = false;

  String _name, _desc;
  MIMEType _MIMEType, _realMimeType;
  Float _score;
  ImageIcon _icon;

private static final long serialVersionUID = 8903360669495254908L; //used for object serialization
}
