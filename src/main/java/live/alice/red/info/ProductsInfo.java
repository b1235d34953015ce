package live.alice.red.info;

/**
 * title starts empty and moneny starts at 0 until callers set them.
 */
public class ProductsInfo {
    public int icon;
    public String title = "";
    public int moneny = 0;
}
