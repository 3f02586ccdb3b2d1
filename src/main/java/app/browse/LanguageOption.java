/*
 * Immutable value holding a language tag, a display label and an integer labelRes. Equality and hashing
 * both cover all three fields.
 */
package app.browse;

public final class LanguageOption {
    public final String tag;
    public final String name;
    public final int labelRes;

    /**
     * The argument order differs from the field order: the leading labelRes is stored last.
     */
    public LanguageOption(int labelRes, String targetTag, String label) {
        this.tag = targetTag;
        this.name = label;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LanguageOption) {
                LanguageOption lanOption = (LanguageOption)obj;
                // tag.equals and name.equals are called directly on this object's fields, so a
                // null tag or name throws here instead of returning false.
                if (this.tag.equals(lanOption.tag) && this.name.equals(lanOption.name) && this.labelRes == lanOption.labelRes) {
                    return true;
                }
            }
            
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hash = (this.tag.hashCode() * 31 + this.name.hashCode()) * 31;
        // Integer.hashCode returns labelRes itself, so a labelRes of 3 adds exactly 3 to the combined tag
        // and name hash.
        return Integer.hashCode(this.labelRes) + hash;
    }

    @Override
    public final String toString() {
        return new StringBuilder("LanguageOption(tag=").append(this.tag).append(", name=").append(this.name).append(", labelRes=").append(this.labelRes).append(")").toString();
    }
}
