/*
 * Binds a NewsUpdate to row views; implementations need prepare called before setNewsData.
 */
package net.pridatec.yiscmobile.message;

public interface NewsTag {
    public abstract void prepare();

    public abstract void setNewsData(NewsUpdate newsUpdate);

}
