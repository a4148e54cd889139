package nlk.event.resourceManager;

/**
 * Tells that a part writer is registered; its originating event is the
 * PartWriterRegistrationEvt.
 */
public class PartWriterRegistrationRepEvt extends ResourceRequestRepEvt
{
    public PartWriterRegistrationRepEvt()
    {
    }
}
