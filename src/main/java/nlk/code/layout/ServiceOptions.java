package nlk.code.layout;

/**
 * The options of a CmapService for one of its menu items (ServiceMod.getServiceOptions).
 */
public class ServiceOptions {
	private CmapService _service;

	public ServiceOptions(CmapService service) {
		_service = service;
	}

	/** A new dialog asking for the options of the service. */
	public OptionDialog getOptionsDialog() {
		return new OptionDialog(_service);
	}
}
