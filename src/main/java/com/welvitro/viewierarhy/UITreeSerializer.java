/*
 * Serializes a UIElement tree, from the given root, into a Writer.
 */
package com.welvitro.viewierarhy;

import java.io.IOException;
import java.io.Writer;

public interface UITreeSerializer {

	void SerializeUITree(UIElement tree,Writer writerStream) throws IllegalArgumentException, IllegalStateException, IOException;
}
