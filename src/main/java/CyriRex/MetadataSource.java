package CyriRex;

/** A source of catalog metadata. */
public interface MetadataSource
{
}
