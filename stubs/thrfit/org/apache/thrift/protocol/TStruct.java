// Stand-in for Apache Thrift's TStruct under the renamed package the code uses: a struct header
// holding only the struct's name. (libthrift's own TStruct is final and does no more than this.)
package thrfit.org.apache.thrift.protocol;

public final class TStruct {

    public final String name;

    public TStruct() {
        this("");
    }

    public TStruct(String name) {
        this.name = name;
    }
}
