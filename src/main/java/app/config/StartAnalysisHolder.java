package app.config;

/**
 * Holds the start analysis settings. With the custom strategy the app reports its starts itself
 * through Stackly.handleStartInfo; otherwise Stackly.init reports one.
 */
public class StartAnalysisHolder {

    public static StartAnalysis analysis = new StartAnalysis();

    public static class StartAnalysis {

        public volatile boolean disabled;
        public volatile boolean customStrategy;

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setCustomStrategy(boolean customStrategy) {
            this.customStrategy = customStrategy;
        }

        /**
         * @return whether the app reports starts itself
         */
        public boolean isEnabled() {
            return customStrategy;
        }
    }
}
