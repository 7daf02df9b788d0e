package cellcom.com.cn.sytenix.utils;

public class VerifyUtil {
    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean IsHandset(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
