// Replacement for the coolerfall HTTP download manager, which the registry does not serve.
package com.coolerfall.download;

public interface Logger {

    void log(String message);
}
