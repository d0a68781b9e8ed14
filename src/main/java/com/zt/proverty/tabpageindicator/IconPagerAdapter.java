package com.zt.proverty.tabpageindicator;

/**
 * 在PagerAdapter中实现此方法来提供<# CirclePageIndicator，＃TabPageIndicator> 
 */

public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    // From PagerAdapter
    int getCount();
}
