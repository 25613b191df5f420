package CyleVel.com;

public interface ISearchHook {

 byte[] whileComparing (byte wExpVal/*constructed expected value*/,byte BPrecisePattern/*what actually is in the entry*/, int Offset/*offset where it is*/);
 int compareBytes (byte Values[], byte Pattern[], int  pOffset/*starting pos in values*/);

}
