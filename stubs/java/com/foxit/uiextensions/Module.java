// Stand-in for the Foxit UI extensions (not available): a loaded feature module. The stand-in loads none.
package com.foxit.uiextensions;

public interface Module {
    boolean unloadModule();
}
