/*
 * Turns XML, JSON and arbitrary objects into readable multi-line text for logging. formatXml and
 * formatJson pretty-print their input, and on failure return an error message followed by the raw
 * input. formatObject dispatches on the runtime type: one- and two-dimensional arrays go to
 * formatOneDimArray and formatTwoDimArray, collections and maps are iterated, and every element or
 * other object goes to toLogString. toLogString keeps a class's own toString when it has one;
 * otherwise it lists the declared fields by reflection, using primitiveTypeNames to decide which
 * values to print.
 */
package cn.garmevio.apiManage.utils.log;

import android.text.TextUtils;
import android.util.Pair;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogParser {

    /**
     * Type names whose field values toLogString prints. It compares them case-insensitively with
     * Class.getName(), so boxed types such as java.lang.Integer do not match and are shown as
     * Object.
     */
    private static final String[] primitiveTypeNames = {
            "int",
            "java.lang.String",
            "boolean",
            "char",
            "float",
            "double",
            "long",
            "short",
            "byte"
    };

    /**
     * Re-indents XML with two-space indentation through a JAXP identity transformer; empty or null
     * input returns a fixed message without being parsed.
     */
    public static String formatXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return "Empty/Null xml content(This msg from PLog)!";
        }

        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This Apache-specific output property sets the indent width, which the standard
            // INDENT key does not set.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Inserts a line break after the first '>' of the output, which ends the XML
            // declaration when the transformer emits one, so the root element starts on its own
            // line.
            return xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
        } catch (TransformerException e) {
            // On a parse failure the cause's message is preferred when present, and the
            // unformatted input is appended so nothing is lost.
            return (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()) + "\n" + xml;
        }
    }

    /**
     * Pretty-prints JSON with four-space indentation and picks object or array parsing from the
     * first character; input with leading whitespace or any other first character gets the error
     * string without a parse attempt.
     */
    public static String formatJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return "Empty/Null json content(This msg from PLog)!";
        }

        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.toString(4);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString(4);
            } else {
                return "Log error(This msg from logger)!";
            }
        } catch (JSONException e) {
            return (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()) + "\n" + json;
        }
    }

    public static String formatObject(Object obj) {
        if (obj == null) {
            return "The object is null(This msg from PLog)!";
        }

        // The simple name of an array class ends in one "[]" per dimension, and the replace calls
        // below swap that for the actual lengths.
        String normalClassName = obj.getClass().getSimpleName();
        if (obj.getClass().isArray()) {
            StringBuilder sbMsg = new StringBuilder("Temporarily not support more than two dimensional Array!");
            // Only 1 and 2 dimensions are formatted; any other count keeps the unsupported
            // message. For new int[]{1, 2, 3}, the name "int[]" becomes "int[3] {", followed by a
            // tab-indented line "[1, 2, 3]" and a closing "}".
            switch (countArrayDimensions(obj)) {
                case 1:
                    Pair<Integer, String> oneDimInfo = formatOneDimArray(obj);
                    sbMsg = new StringBuilder(normalClassName.replace("[]", "[" + oneDimInfo.first + "] {\n\t"))
                            .append(oneDimInfo.second).append("\n");
                    break;
                case 2:
                    Pair<Pair<Integer, Integer>, String> twoDimInfo = formatTwoDimArray(obj);
                    // For a 2-by-3 int array the header reads "int[2][3] {", and each row follows
                    // on its own tab-indented line.
                    sbMsg = new StringBuilder(normalClassName
                            .replace("[][]", "[" + twoDimInfo.first.first
                                    + "][" + twoDimInfo.first.second + "] {\n"))
                            .append(twoDimInfo.second);
                    break;
            }
            return sbMsg + "}";
        } else if (obj instanceof Collection) {
            String msg;
            Collection<?> collection = (Collection<?>) obj;
            msg = String.format(Locale.ENGLISH, "%s size = %d [\n",
                    normalClassName, collection.size());

            if (!collection.isEmpty()) {
                int index = 0;
                // Elements are numbered from 0, and each one except the last gets a trailing
                // comma; a list of "a" and "b" gives the lines "[0] = a," and "[1] = b" inside
                // "ArrayList size = 2 [" and "]".
                for (Object object : collection) {
                    msg += String.format(Locale.ENGLISH, "\t[%d] = %s%s",
                            index,
                            toLogString(object).trim(),
                            index < collection.size() - 1 ? ",\n" : "\n");
                    index++;
                }
            }

            return msg + "]";
        } else if (obj instanceof Map) {
            String msg = normalClassName + " {\n";

            Map<?, ?> map = (Map<?, ?>) obj;

            // Each key is looked up again and printed as "[key -> value]" on its own line, without
            // commas, in the key set's iteration order.
            for (Object o : map.keySet()) {
                Object value = map.get(o);
                msg += String.format("\t[%s -> %s]\n",
                        toLogString(o).trim(),
                        toLogString(value).trim());
            }

            return msg + "}";
        } else {
            // Anything else, including Strings and boxed primitives, goes straight to toLogString.
            return toLogString(obj);
        }
    }

    // counts the leading '[' of the array's default toString(), e.g. "[[I@..." -> 2
    public static int countArrayDimensions(Object array) {
        // Arrays inherit Object.toString, which begins with the JVM class name; a non-array object
        // gives 0 unless its own toString starts with '['.
        String s = array.toString();
        int count = 0;
        int i = 0;

        while (i < s.length() && s.charAt(i) == '[') {
            count++;
            i++;
        }
        return count;
    }

    /**
     * Expects an array: anything that is neither a primitive array nor an Object[] fails on the
     * final cast. Returns the length together with the bracketed element list.
     */
    public static Pair<Integer, String> formatOneDimArray(Object array) {
        int length = 0;

        StringBuilder sb = new StringBuilder("[");
        if (array instanceof int[]) {
            int[] ints = (int[]) array;
            length = ints.length;
            for (int i : ints) {
                sb.append(i).append(", ");
            }
        } else if (array instanceof byte[]) {
            byte[] bytes = (byte[]) array;
            length = bytes.length;
            for (byte b : bytes) {
                sb.append(b).append(", ");
            }
        } else if (array instanceof short[]) {
            short[] shorts = (short[]) array;
            length = shorts.length;
            for (short s : shorts) {
                sb.append(s).append(", ");
            }
        } else if (array instanceof long[]) {
            long[] longs = (long[]) array;
            length = longs.length;
            for (long l : longs) {
                sb.append(l).append(", ");
            }
        } else if (array instanceof float[]) {
            float[] floats = (float[]) array;
            length = floats.length;
            for (float f : floats) {
                sb.append(f).append(", ");
            }
        } else if (array instanceof double[]) {
            double[] doubles = (double[]) array;
            length = doubles.length;
            for (double d : doubles) {
                sb.append(d).append(", ");
            }
        } else if (array instanceof boolean[]) {
            boolean[] booleans = (boolean[]) array;
            length = booleans.length;
            for (boolean z : booleans) {
                sb.append(z).append(", ");
            }
        } else if (array instanceof char[]) {
            char[] chars = (char[]) array;
            length = chars.length;
            for (char c : chars) {
                sb.append(c).append(", ");
            }
        } else {
            // Reference arrays print each element through toLogString, so each element shows its
            // own toString or the reflective field list.
            Object[] objects = (Object[]) array;
            length = objects.length;
            for (Object obj : objects) {
                sb.append(toLogString(obj)).append(", ");
            }
        }

        // Every element left a trailing ", ", and the last one is replaced by "]", so {1, 2}
        // becomes "[1, 2]"; an empty array becomes "[]".
        if (length == 0) {
            sb.append("]");
        } else {
            sb.replace(sb.length() - 2, sb.length(), "]");
        }
        return Pair.create(length, sb.toString());
    }

    /**
     * Reports the outer length and the length of the first row only, and prints each row through
     * formatOneDimArray on its own tab-indented line; in a jagged array each row shows at its real
     * length while the header still shows the first row's.
     */
    public static Pair<Pair<Integer, Integer>, String> formatTwoDimArray(Object array) {
        int d1 = 0;
        int d2 = 0;

        StringBuilder sb = new StringBuilder();
        if (array instanceof int[][]) {
            int[][] ints = (int[][]) array;
            d1 = ints.length;
            // An empty outer array has no row 0, so the inner length is reported as 0 without
            // indexing.
            d2 = d1 == 0 ? 0 : ints[0].length;
            for (int[] i : ints) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else if (array instanceof byte[][]) {
            byte[][] bytes = (byte[][]) array;
            d1 = bytes.length;
            d2 = d1 == 0 ? 0 : bytes[0].length;
            for (byte[] b : bytes) {
                sb.append("\t").append(formatOneDimArray(b).second).append("\n");
            }
        } else if (array instanceof short[][]) {
            short[][] shorts = (short[][]) array;
            d1 = shorts.length;
            d2 = d1 == 0 ? 0 : shorts[0].length;
            for (short[] s : shorts) {
                sb.append("\t").append(formatOneDimArray(s).second).append("\n");
            }
        } else if (array instanceof long[][]) {
            long[][] longs = (long[][]) array;
            d1 = longs.length;
            d2 = d1 == 0 ? 0 : longs[0].length;
            for (long[] i : longs) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else if (array instanceof float[][]) {
            float[][] floats = (float[][]) array;
            d1 = floats.length;
            d2 = d1 == 0 ? 0 : floats[0].length;
            for (float[] i : floats) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else if (array instanceof double[][]) {
            double[][] doubles = (double[][]) array;
            d1 = doubles.length;
            d2 = d1 == 0 ? 0 : doubles[0].length;
            for (double[] i : doubles) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else if (array instanceof boolean[][]) {
            boolean[][] booleans = (boolean[][]) array;
            d1 = booleans.length;
            d2 = d1 == 0 ? 0 : booleans[0].length;
            for (boolean[] i : booleans) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else if (array instanceof char[][]) {
            char[][] chars = (char[][]) array;
            d1 = chars.length;
            d2 = d1 == 0 ? 0 : chars[0].length;
            for (char[] i : chars) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        } else {
            // Any other two-dimensional reference array is cast to Object[][], and its rows go
            // through the Object[] branch of formatOneDimArray.
            Object[][] objects = (Object[][]) array;
            d1 = objects.length;
            d2 = d1 == 0 ? 0 : objects[0].length;
            for (Object[] i : objects) {
                sb.append("\t").append(formatOneDimArray(i).second).append("\n");
            }
        }

        return Pair.create(Pair.create(d1, d2), sb.toString());
    }

    /**
     * Returns the object's own toString unless it has the default "ClassName@hash" form. In that
     * case it builds "SimpleName{field=value, ...}" from the class's declared fields only, not
     * inherited ones.
     */
    protected static <T> String toLogString(T obj) {
        if (obj == null) {
            return "Object{object is null}";
        }

        // use default toString()
        if (obj.toString().startsWith(obj.getClass().getName() + "@")) {

            StringBuilder sb = new StringBuilder(
                    obj.getClass().getSimpleName() + "{");

            for (Field field : obj.getClass().getDeclaredFields()) {
                // setAccessible lets private fields be read; static fields are listed too, because
                // getDeclaredFields returns them.
                field.setAccessible(true);

                boolean valueAppended = false;
                // A field whose type name is in primitiveTypeNames prints its current value. The
                // finally block marks the field as handled even if reading it fails, so it is not
                // printed a second time as Object.
                for (String primitiveTypeName : primitiveTypeNames) {
                    if (field.getType().getName().equalsIgnoreCase(primitiveTypeName)) {
                        try {
                            Object fieldObj = field.get(obj);
                            sb.append(String.format("%s=%s, ", field.getName(),
                                    fieldObj == null ? "null" : fieldObj.toString()));
                        } catch (IllegalAccessException e) {
                            sb.append(String.format("%s=%s, ", field.getName(),
                                    e == null ? "null" : e.toString()));
                        } finally {
                            valueAppended = true;
                        }
                    }
                }
                // Fields of any other type, including boxed numbers and nested objects, are shown
                // as the word Object instead of their value.
                if (!valueAppended) {
                    sb.append(String.format("%s=%s, ", field.getName(), "Object"));
                }
            }

            // A class with no declared fields yields just "Name{}".
            if (sb.charAt(sb.length() - 1) == '{') {
                return sb.append("}").toString();
            }
            // Replaces the comma of the last ", " with "}" and keeps the space, so a class Foo
            // with int a = 1 and String b = "x" gives "Foo{a=1, b=x} "; collection and map entries
            // are trimmed by formatObject.
            return sb.replace(sb.length() - 2, sb.length() - 1, "}").toString();
        }

        return obj.toString();
    }
}
