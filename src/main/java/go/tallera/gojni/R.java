package go.tallera.gojni;

public final class R {
	private R() {}
}
