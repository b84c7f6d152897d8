package com.prileto.easing;

/**
 * Cubic easing: the fraction t = time / duration is cubed, so every curve returns start at time 0
 * and start + end at time == duration.
 */
public class Cubic implements Easing{

    /**
     * 由慢到快产生行为变化
     * @param time 当前状态
     * @param start 最小值，这里指开始行为状态
     * @param end 结束行为状态
     * @param duration 整个执行周期
     * @return 按
     * Cubic 函数计算后的结果
     */
    @Override
    public double easeIn(double time, double start, double end, double duration) {
        // Example: start 10, end 20, duration 2, time 1 gives t 0.5 and 20 * 0.125 + 10 = 12.5.
        return end * (time /= duration) * time * time + start;
    }

    /**
     * 由快到慢产生行为变化
     * @param time 当前状态
     * @param start 最小值，这里指开始行为状态
     * @param end 结束行为状态
     * @param duration 整个执行周期
     * @return 按
     * Cubic 函数计算后的结果
     */
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        // t runs from -1 to 0. Example: time 1 of 2 gives t -0.5 and 20 * 0.875 + 10 = 27.5.
        return end * ((time = time / duration - 1)*time*time + 1) + start;
    }

    /**
     * 由慢到快再到慢产生行为变化
     * @param time 当前状态
     * @param start 最小值，这里指开始行为状态
     * @param end 结束行为状态
     * @param duration 整个执行周期
     * @return 按
     * Cubic 函数计算后的结果
     */
    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        // time is counted in half-durations. Below 1 it eases in up to start + end / 2. Otherwise
        // it is shifted by 2 and eases out to start + end.
        return ((time /= duration / 2) < 1 ? end / 2 * time * time * time + start : end / 2 * ((time-=2)*time*time + 2) + start);
    }
    
}
