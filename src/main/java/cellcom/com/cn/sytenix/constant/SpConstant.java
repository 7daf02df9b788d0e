package cellcom.com.cn.sytenix.constant;

import com.sytenix.jade.helper.SpConstant2;

/** The door module's preferences: the same "sytenix_sp" store and keys as SpConstant2. */
public class SpConstant extends SpConstant2 {
}
