package test.unit.resolver;

/**
 * A struct argument for Call; Dad extends it.
 */
public class GrandDad {
    public String name;
}
