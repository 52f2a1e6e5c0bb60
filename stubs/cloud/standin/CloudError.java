/*
 * Part of the stand-in cloud (see CloudServer): an error reply {err, desc}.
 */
package standin;

public class CloudError extends Exception {
    public final int err;
    public final String desc;

    public CloudError(int err, String desc) {
        super(desc);
        this.err = err;
        this.desc = desc;
    }
}
