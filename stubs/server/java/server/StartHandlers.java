package server;

/**
 * Registers the handlers of every area. Each area's handlers live in a class of their own.
 */
class StartHandlers {

	static void register(RingServer s) {
		StartShellHandlers.register(s);
		BrowseHandlers.register(s);
		SearchHandlers.register(s);
		AccountHandlers.register(s);
		SetringHandlers.register(s);
		BizHandlers.register(s);
		AppsHandlers.register(s);
	}
}
