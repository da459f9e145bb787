package test.unit.resolver;

/**
 * A GrandDad: Call.call(Dad) is more specific than Call.call(GrandDad).
 */
public class Dad extends GrandDad {
}
