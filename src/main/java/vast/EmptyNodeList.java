/*
 * A NodeList with no entries: its length is always zero, and item returns null for any index.
 */
package vast;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Empty node list class
public final class EmptyNodeList
        implements NodeList {
    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public Node item(int n) {
        return null;
    }
}
