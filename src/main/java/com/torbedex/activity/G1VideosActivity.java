package com.torbedex.activity;

/**
 * The first aid video series, opened from the dashboard's first aid videos tile. It shows the same
 * videos as the seven day challenge; with tile type "1" its toolbar button closes it.
 */
public class G1VideosActivity extends SevenDayVideosChallenge {
}
