/*
 * Bundles a changed Resources object with an optional identifier of the specific resource that
 * changed.
 */
package vsis.im.model;

/**
 * Represents the change event for one {@link Resources}
 *
 */
public class ResourceChangeEvent {

    Resources resources;
    String    resourceId;

    public ResourceChangeEvent(Resources resources, String resourceId) { 
        this.resourceId = resourceId;
        this.resources = resources;
    }

    public ResourceChangeEvent(Resources resources) {
        resourceId = null;
        this.resources = resources;
    }

    /**
     * Null when built with the one-argument constructor, so no single resource is named.
     */
    public String getResourceId() {
        return resourceId;
    }

    public Resources getTargetResources() {
        return resources;
    }

}
