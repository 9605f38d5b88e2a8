// Stand-in for the Places SDK (not served on Maven Central here): a chosen place, with the
// members the app reads. Built by the stand-in AutocompleteSupportFragment from the typed text.
package com.google.android.libraries.places.api.model;

public final class Place {
    private final String name;
    private final String address;

    private Place(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public static final class Builder {
        private String name;
        private String address;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Place build() {
            return new Place(name, address);
        }
    }
}
