package cellcom.com.cn.sytenix.bean;

import java.io.Serializable;

/** One door key as jade_register1 gives it: the lock's cloud id (pid) and the door it opens. */
public class KeyInfo implements Serializable {
    private String pid;
    private String areaname;
    private String gatename;
    private String roomnum;

    public String getPid() {
        return pid;
    }

    public String getAreaname() {
        return areaname;
    }

    public String getGatename() {
        return gatename;
    }

    public String getRoomnum() {
        return roomnum;
    }
}
