package nlk.util.storableEvents;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * A drawing laid over a map (nlk.event.drawing.DrawingUpdateEvent): an image, kept as an
 * ImageIcon so that it can travel, or none.
 */
public class EntityDrawingAction extends Action
{
    public EntityDrawingAction(String actionId, String clientUserName, Object image)
    {
        super(actionId);
        setClientUserName(clientUserName);
        _image = image instanceof Image ? new ImageIcon((Image) image) : image;
    }

    public Object getImage()
    {
        return _image;
    }

    private Object _image;

    private static final long serialVersionUID = 1L;
}
