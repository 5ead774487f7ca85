package com.obnetra.common;

import com.obnetra.common.protocols.networking.UuidElement;

/**
 * One recording session, from Start to Stop, and what the server and the user give it.
 */
public abstract class AbstractSession {
    /**
     * Stamped by ActiveSessions.register; -1 until then.
     */
    protected long sessionStartTime = -1;
    /**
     * Stamped by ActiveSessions.endCurrent once the segment Stop commits is queued; -1 until then.
     */
    protected long endTime = -1;
    /**
     * The stream id the server sends.
     */
    private UuidElement streamId;
    /**
     * The privacy scope, "self" or "all".
     */
    private String privacy;
    /**
     * The video title and description, each marked until the transmitter has sent it.
     */
    private String title, description;
    private boolean titleChanged, descriptionChanged;
    /**
     * Set once the stream start was sent.
     */
    private boolean active;
    /**
     * Frames per second, as measured by the transmitter.
     */
    private int framesPerSecond;

    public abstract long getDuration();

    public final boolean isStarted() {
        return sessionStartTime != -1;
    }

    public final boolean isEnded() {
        return endTime != -1;
    }

    public final UuidElement getStreamId() {
        return streamId;
    }

    public final void setStreamId(final UuidElement streamId) {
        this.streamId = streamId;
    }

    public final String getPrivacy() {
        return privacy;
    }

    public final void setPrivacy(final String privacy) {
        this.privacy = privacy;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
        this.titleChanged = true;
    }

    public final boolean isTitleChanged() {
        return titleChanged;
    }

    public final void setTitleChanged(final boolean titleChanged) {
        this.titleChanged = titleChanged;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(final String description) {
        this.description = description;
        this.descriptionChanged = true;
    }

    public final boolean isDescriptionChanged() {
        return descriptionChanged;
    }

    public final void setDescriptionChanged(final boolean descriptionChanged) {
        this.descriptionChanged = descriptionChanged;
    }

    public final boolean getActive() {
        return active;
    }

    public final void setActive(final boolean active) {
        this.active = active;
    }

    public final int getFramesPerSecond() {
        return framesPerSecond;
    }

    public final void setFramesPerSecond(final int framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
    }
}
