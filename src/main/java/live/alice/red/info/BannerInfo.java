package live.alice.red.info;

/**
 * Only an id and a jump kind; jump codes are those listed below.
 */
public class BannerInfo {
    public int id;
    public int jump;//0外部連接 1活動內連接 2場次連接
}
