/*
 * Holds one recipient address record. Every String field starts empty and every number starts at
 * 0, so a fresh record holds no null text.
 */
package live.alice.red.info;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    public int id;
    public int cid = 0;
    public long phone = 0;
    public String cnee = ""; //收件人中文名
    public String street = ""; //收件人中文地址
    public String fulladdress = ""; //地址+地址輸入欄內容

    public int postcode = 0;
    public String location = ""; // 1區 2縣
    public String mState = ""; //縣市
    public String mCity = ""; //區域
    public String mEmail = "";
    public int is_default = 0;

    public String createTime = "";
}
