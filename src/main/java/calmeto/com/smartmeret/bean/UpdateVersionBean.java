/*
 * Holds err, desc, isPatchOpen and a Dat with descriptions, URLs and a version string; Dat is an
 * inner class.
 */
package calmeto.com.smartmeret.bean;

public class UpdateVersionBean {


    public Dat dat;
    public int err;
    public String desc;
    public int isPatchOpen;
    public class  Dat{

        public String enDesc;
        public String betaUrl;
        public String url;
        public String desc;
        public String ver;
        public String patchUrl;
    }
}
