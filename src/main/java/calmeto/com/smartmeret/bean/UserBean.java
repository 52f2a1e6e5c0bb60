/*
 * Holds one account's fields with plain getters and setters and no other behaviour, and
 * UserBeanRsp declares the same fields and accessors. Each setter stores its argument unchanged,
 * so a getter returns the last value set, or 0, false or null if none was.
 */
package calmeto.com.smartmeret.bean;

public class UserBean {
    /**
     * uid and role are ints with no range check, and they hold 0 until set.
     */
    private int uid;
    private String usr;
    private int role;

    /**
     * These accessors come before the field they use, which Java allows for fields.
     */
    public boolean isEmailAccr() {
        return emailAccr;
    }

    public void setEmailAccr(boolean emailAccr) {
        this.emailAccr = emailAccr;
    }

    private boolean emailAccr;    //用于邮箱是否验证
    private String mobile;
    private String email;
    private String qname;
    private String photo;
    /**
     * bomb and enable default to false until set.
     */
    private boolean bomb;
    private boolean enable;
    /**
     * gts and lastAtuhTs are kept as raw strings, with no date parsing or format check here.
     */
    private String gts;
    private String lastAtuhTs;
    private String lastAtuhAddr;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsr() {
        return usr;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQname() {
        return qname;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isBomb() {
        return bomb;
    }

    public void setBomb(boolean bomb) {
        this.bomb = bomb;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getGts() {
        return gts;
    }

    public void setGts(String gts) {
        this.gts = gts;
    }

    public String getLastAtuhTs() {
        return lastAtuhTs;
    }

    public void setLastAtuhTs(String lastAtuhTs) {
        this.lastAtuhTs = lastAtuhTs;
    }

    public String getLastAtuhAddr() {
        return lastAtuhAddr;
    }

    public void setLastAtuhAddr(String lastAtuhAddr) {
        this.lastAtuhAddr = lastAtuhAddr;
    }
}
