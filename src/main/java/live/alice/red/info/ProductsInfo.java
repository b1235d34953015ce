package live.alice.red.info;

/**
 * title starts empty and money starts at 0 until callers set them.
 */
public class ProductsInfo {
    public int icon;
    public String title = "";
    public int money = 0;
}
