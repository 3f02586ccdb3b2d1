/*
 * Immutable value holding a language tag, a display label and an integer sub. Equality and hashing
 * both cover all three fields.
 */
package app.browse;

public final class LanguageOption {
    public final String tag;
    public final String name;
    public final int sub;

    /**
     * The argument order differs from the field order: the leading sourceIndex is stored in sub.
     */
    public LanguageOption(int sourceIndex, String targetTag, String label) {
        this.tag = targetTag;
        this.name = label;
        this.sub = sourceIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LanguageOption) {
                LanguageOption lanOption = (LanguageOption)obj;
                // tag.equals and name.equals are called directly on this object's fields, so a
                // null tag or name throws here instead of returning false.
                if (this.tag.equals(lanOption.tag) && this.name.equals(lanOption.name) && this.sub == lanOption.sub) {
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
        // Integer.hashCode returns sub itself, so a sub of 3 adds exactly 3 to the combined tag
        // and name hash.
        return Integer.hashCode(this.sub) + hash;
    }

    @Override
    public final String toString() {
        return new StringBuilder("LanguageOption(tag=").append(this.tag).append(", name=").append(this.name).append(", sub=").append(this.sub).append(")").toString();
    }
}
