package com.viewpagerindicator;

/**
 * The <code>PointPagerAdapter</code> interface.
 * 该接口可以最简单的用来统计<code>ViewPager</code>是不是需要显示更多<code>ControlPoint</code>小点
 */
public interface PointPagerAdapter {
    /**
     *  Return the number of pages available in this adapter.(总页数)
     *
     * @return The number of pages available in this adapter.
     */
    int getCount();

    /**
     * 以 pos 为下标的控制点，返回该控制点的数字
     *
     * @param pos 控制点 代表的 页的数字
     * @return 控制点下面显示的数字
     */
    int getMsgCount(int pos);
}
