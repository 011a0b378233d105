package com.calvabex.ads.nativo

/**
 * Video events of StoryViewVideoNtvAd: the same player handling as the timeline video ad's.
 */
class StoryViewVideoNtvAdVideoEventListener : NtvNativeTimelineVideoEventListener(StoryViewVideoNtvAd.TAG)
