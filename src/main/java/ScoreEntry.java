/**
 * A name and its points: a rival's championship standing, or a row of the champion records.
 */
public final class ScoreEntry
{
	public int score;
	public String name;

	public ScoreEntry(int score, String name)
	{
		this.score = score;
		this.name = name;
	}
}
