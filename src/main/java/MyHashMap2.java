// Map from a nucleotide code to its complement
public class MyHashMap2 extends java.util.HashMap<String, String>
{
}
