// Stand-in for Facebook's Audience Network SDK, which the registry does not serve: the screens only
// declare fields of this type.
package com.facebook.ads;

/**
 * Unlike the Audience Network class, a View that loads banner ads, this is an empty class.
 */
public class AdView {
}
