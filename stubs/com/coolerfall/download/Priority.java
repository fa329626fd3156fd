// Replacement for the coolerfall HTTP download manager, which the registry does not serve.
package com.coolerfall.download;

public enum Priority {
    NORMAL
}
