package unnamed;

public final class ApiSetup {
  public static final SetupHolder companion = new SetupHolder();

  private ApiSetup() {}
}
