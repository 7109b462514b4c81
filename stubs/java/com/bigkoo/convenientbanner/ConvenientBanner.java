package com.bigkoo.convenientbanner;

/**
 * Stand-in for the ConvenientBanner library, which no registry here serves: the bare type, as the
 * code only names it in a field.
 */
public class ConvenientBanner {
}
