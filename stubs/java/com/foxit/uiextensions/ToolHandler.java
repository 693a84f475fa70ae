// Stand-in for the Foxit UI extensions (not available): an editing tool. The stand-in registers none.
package com.foxit.uiextensions;

public interface ToolHandler {
}
