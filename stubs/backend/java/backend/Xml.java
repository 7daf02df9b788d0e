package backend;

import java.util.List;
import java.util.Map;

/**
 * The wire format of everything the app reads through ParseTool:
 * {@code <response><result>1</result><data>...</data><list><item>...</item></list></response>}.
 * A map is written as one element a key, a list as {@code <item>} elements.
 */
public final class Xml {
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");

    public static Xml doc() {
        return new Xml();
    }

    public Xml result(Object code) {
        return field("result", code);
    }

    public Xml data(Object value) {
        return field("data", value);
    }

    public Xml list(List<?> rows) {
        return field("list", rows);
    }

    public Xml field(String name, Object value) {
        write(sb, name, value);
        return this;
    }

    public Backend.Resp resp() {
        return Backend.Resp.xml(toString());
    }

    @Override
    public String toString() {
        return sb + "</response>";
    }

    static void write(StringBuilder sb, String name, Object v) {
        sb.append('<').append(name).append('>');
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                write(sb, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof List) {
            for (Object o : (List<?>) v) {
                write(sb, "item", o);
            }
        } else if (v != null) {
            sb.append(esc(String.valueOf(v)));
        }
        sb.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
