package com.jaltevia.gs.bean;

/**
 * The game's data handed to the statistics plug-ins with each call.
 */
public class GSBean {
}
