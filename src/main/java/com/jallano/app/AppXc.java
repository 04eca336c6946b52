package com.jallano.app;

/**
 * 宣传视频（关于APP → 宣传视频）：与 Video 是同一个播放页，播放 APP 介绍视频
 */
public class AppXc extends Video {
}
