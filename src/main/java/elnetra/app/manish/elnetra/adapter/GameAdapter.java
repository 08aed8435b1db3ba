/*
 * Drives a square grid of face-down cards for a two-player turn game, where each flip is either
 * made locally or mirrored from the other device. A local tap counts only while the static
 * isMyTurn is true and the card is unflipped; it flips the card, hands the turn over and reports
 * the index through sendClickedCard. clickCardAtPosition applies the peer's flip and gives the
 * turn back. Both paths decrement leftSize and call gameOver once it reaches zero, and scoreArray
 * decides each card's face.
 */
package elnetra.app.manish.elnetra.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import elnetra.app.manish.elnetra.R;
import elnetra.app.manish.elnetra.views.IViews;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder>{
    private int[] cards;
    private boolean[] clicked;
    private Context mContext;
    private int[] scoreArray;
    /**
     * Static, so the turn flag is shared by every GameAdapter instance and keeps its value from
     * one adapter to the next.
     */
    public static boolean isMyTurn=false;
    private AnimatorSet mSet;
    private IViews.IGameView gameView;
    private int special;
    private int leftSize;
    public GameAdapter(Context context,int size,int special,int[] scoreArray){
        // The grid holds size*size cards; with size 4 there are 16 positions, clicked marks the
        // flipped ones, and leftSize starts at 16.
        cards=new int[size*size];
        clicked=new boolean[cards.length];
        leftSize=cards.length;
        mContext=context;
        gameView=(IViews.IGameView)mContext;
        this.special=special;
        this.scoreArray=scoreArray;
        // This writes into the caller's array, so the special card's score becomes 50 and its face
        // is the smile.
        this.scoreArray[special]=50;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.game_card,viewGroup,false);
        return new ViewHolder(view);
    }

    /**
     * Shows a card flipped by the other player. It is ignored while it is the local turn, and
     * afterwards the turn passes to the local player. holder is null for a card off screen, which
     * shows its face once it is bound.
     */
    public void clickCardAtPosition(final int idx, final ViewHolder holder) {
        if(!isMyTurn) {
            leftSize--;
            clicked[idx] = true;
            isMyTurn = true;
            if(holder!=null)
                flipCard(holder, idx);
            if (leftSize<=0)
                gameView.gameOver(true,holder==null?null:holder.imageView);
        }
    }

    /**
     * Plays the card's flip on the holder and shows the card's face.
     */
    private void flipCard(ViewHolder holder, int idx) {
        // The special card gets its own animator; every other card uses the plain flip.
        if(idx==special)
        mSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.special_card);
        else
        mSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.flip_card);

        mSet.setTarget(holder.gameCard);
        mSet.start();
        holder.imageView.setImageDrawable(faceOf(idx));
    }

    private Drawable faceOf(int idx) {
        // Negative scores show the dead face, and zero or positive scores show the smile; a card
        // scored -3 shows dead, one scored 2 shows smile.
        return mContext.getDrawable(scoreArray[idx]<0 ? R.drawable.dead : R.drawable.smile);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // A reused holder shows this card's face only if the card is already flipped.
        viewHolder.imageView.setImageDrawable(clicked[position] ? faceOf(position) : null);
        viewHolder.gameCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card cannot be taken twice locally, and the turn passes to the peer before the
                // index is sent, so a second quick tap is ignored.
                if (isMyTurn && !clicked[position]) {
                    leftSize--;
                    clicked[position] = true;
                    flipCard(viewHolder, position);
                    isMyTurn=false;
                    gameView.sendClickedCard(position);

                    // leftSize counts flips from both players, so whichever side makes the last
                    // flip triggers the end.
                    if (leftSize <= 0)
                        gameView.gameOver(true,viewHolder.imageView);
                }

            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView gameCard;
        ImageView imageView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gameCard=itemView.findViewById(R.id._game_card);
            imageView=itemView.findViewById(R.id._image_card);
        }
    }

    @Override
    public int getItemCount() {
        return cards.length;
    }
}
