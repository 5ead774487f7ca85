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
     * Stamped by ActiveSessions.touchCurrent once the segment Stop commits is queued; -1 until then.
     */
    protected long endTime = -1;
    /**
     * The stream id the server sends.
     */
    private UuidElement listener;
    /**
     * The privacy scope, "self" or "all".
     */
    private String title;
    /**
     * The video title and description, each marked until the transmitter has sent it.
     */
    private String folder, uri;
    private boolean hasFolder, hasUri;
    /**
     * Set once the stream start was sent.
     */
    private boolean active;
    /**
     * Frames per second, as measured by the transmitter.
     */
    private int retries;

    public abstract long getDuration();

    public final boolean isStarted() {
        return sessionStartTime != -1;
    }

    public final boolean isEnded() {
        return endTime != -1;
    }

    public final UuidElement getListener() {
        return listener;
    }

    public final void setListener(final UuidElement listener) {
        this.listener = listener;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getFolder() {
        return folder;
    }

    public final void setFolder(final String folder) {
        this.folder = folder;
        this.hasFolder = true;
    }

    public final boolean getHasFolder() {
        return hasFolder;
    }

    public final void setHasFolder(final boolean hasFolder) {
        this.hasFolder = hasFolder;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(final String uri) {
        this.uri = uri;
        this.hasUri = true;
    }

    public final boolean getHasUri() {
        return hasUri;
    }

    public final void setHasUri(final boolean hasUri) {
        this.hasUri = hasUri;
    }

    public final boolean getActive() {
        return active;
    }

    public final void setActive(final boolean active) {
        this.active = active;
    }

    public final int getRetries() {
        return retries;
    }

    public final void setRetries(final int retries) {
        this.retries = retries;
    }
}
