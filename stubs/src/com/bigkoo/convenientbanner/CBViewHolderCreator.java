package com.bigkoo.convenientbanner;

/**
 * Stand-in for ConvenientBanner's holder factory (library not served by any registry), written
 * from this app's callers: makes one page holder each time the banner needs a page view.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
