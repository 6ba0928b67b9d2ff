// Stand-in for a user-consent library's request parameters, which are not served here: only keeps
// the under-age flag.
package consent;

/** Parameters of a consent info update, made with {@link Builder}. */
public class ConsentRequestParameters {

    private final boolean tagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    @Override
    public String toString() {
        return "ConsentRequestParameters{tagForUnderAgeOfConsent=" + tagForUnderAgeOfConsent + "}";
    }

    /** Builds {@link ConsentRequestParameters}. */
    public static class Builder {

        private boolean tagForUnderAgeOfConsent;

        public Builder() {
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(tagForUnderAgeOfConsent);
        }
    }
}
