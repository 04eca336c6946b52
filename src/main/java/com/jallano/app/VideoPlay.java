package com.jallano.app;

/**
 * 视频操作（帮助及说明 → 视频）：与 Video 是同一个播放页，播放 APP 介绍视频
 */
public class VideoPlay extends Video {
}
