package nlk.event.resourceManager;

/**
 * Tells that a part reader is registered; its originating event is the
 * PartReaderRegistrationEvt.
 */
public class PartReaderRegistrationRepEvt extends ResourceRequestRepEvt
{
    public PartReaderRegistrationRepEvt()
    {
    }
}
