/**
 * Kind, level, position and score; only Record's own code can construct one.
 */
class Record { 
    byte kind;
    byte level;
    short xPos;
    short yPos;
    int score;
    
    private Record() {
    }
}
