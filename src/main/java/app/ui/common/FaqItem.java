package app.ui.common;

/**
 * One question of the FAQ list: its texts as string resources, an optional action and the
 * reader's state (expanded, vote 0 none / 1 helpful / 2 unhelpful).
 */
public class FaqItem {
    /** No action button. */
    public static final int ACTION_NONE = 0;
    /** A button asking for the permission that keeps playback alive in the background. */
    public static final int ACTION_BACKGROUND_PLAYING = 1;
    /** A button that starts a library scan. */
    public static final int ACTION_SCAN = 2;

    private final int index;
    private final int questionRes;
    private final int answerRes;
    private final int extraAnswerRes;
    private final int actionType;
    private boolean expanded;
    private int vote;

    public FaqItem(int index, int questionRes, int answerRes, int extraAnswerRes, int actionType) {
        this.index = index;
        this.questionRes = questionRes;
        this.answerRes = answerRes;
        this.extraAnswerRes = extraAnswerRes;
        this.actionType = actionType;
    }

    /** One-based number of the question. */
    public int getIndex() {
        return index;
    }

    public int getQuestionRes() {
        return questionRes;
    }

    public int getAnswerRes() {
        return answerRes;
    }

    /** 0 when the question has no extra answer. */
    public int getExtraAnswerRes() {
        return extraAnswerRes;
    }

    public int getActionType() {
        return actionType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
