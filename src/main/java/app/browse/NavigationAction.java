/*
 * No-argument callback that sends one fixed route string, chosen by variant, to the held j8.c_2
 * navigator and then returns x7.m_2.a. The route table covers settings pages, per-content-type
 * hide filters and the top-level sections. ScreenComposable builds variants 12 and 13 for its
 * search and settings buttons.
 */
package app.browse;

public final class NavigationAction implements j8.a_2 {
    public final int variant;
    public final j8.c_2 navigator;

    public NavigationAction(j8.c_2 navigator, int variant) {
        this.variant = variant;
        this.navigator = navigator;
    }

    // Passes the route of this variant to the navigator
    @Override
    public final Object b() {
        // Several variants share a route: 1 and 9 both send "playlist", 11 and 13 both send
        // "settings", and 10 matches the default "free". Renumbering a case redirects every caller
        // built with that number, such as ScreenComposable's 12 and 13.
        switch (this.variant) {
            case 0: {
                this.navigator.a("device");
                break;
            }
            case 1: {
                this.navigator.a("playlist");
                break;
            }
            case 2: {
                this.navigator.a("parental");
                break;
            }
            case 3: {
                this.navigator.a("language");
                break;
            }
            case 4: {
                // The hide routes are slash paths, one for each content type: live, movies and
                // series.
                this.navigator.a("hide/live");
                break;
            }
            case 5: {
                this.navigator.a("hide/movies");
                break;
            }
            case 6: {
                this.navigator.a("hide/series");
                break;
            }
            case 7: {
                this.navigator.a("update");
                break;
            }
            case 8: {
                this.navigator.a("home");
                break;
            }
            case 9: {
                this.navigator.a("playlist");
                break;
            }
            case 10: {
                this.navigator.a("free");
                break;
            }
            case 11: {
                this.navigator.a("settings");
                break;
            }
            case 12: {
                this.navigator.a("search");
                break;
            }
            case 13: {
                this.navigator.a("settings");
                break;
            }
            case 14: {
                this.navigator.a("live");
                break;
            }
            case 15: {
                this.navigator.a("movies");
                break;
            }
            case 16: {
                this.navigator.a("series");
                break;
            }
            case 17: {
                this.navigator.a("catchup");
                break;
            }
            case 18: {
                this.navigator.a("favorites");
                break;
            }
            case 19: {
                this.navigator.a("guide");
                break;
            }
            // Any variant below 0 or above 19 lands on "free".
            default: {
                this.navigator.a("free");
                break;
            }
        }
        return x7.m_2.a;
    }
}
