package unnamed;

/** The shared setup holder the plug-in reads before it registers or removes handlers. */
public final class SetupHolder {}
