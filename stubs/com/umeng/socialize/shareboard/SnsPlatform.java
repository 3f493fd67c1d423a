package com.umeng.socialize.shareboard;

/** Stand-in for the Umeng share SDK's share-board item (a service not rebuilt here). */
public class SnsPlatform {
}
