/*
 * Renders a graded quiz review in which each row shows one question, its options and whether the
 * user's stored answer was right. The adapter pairs arrayListQuestion and ansArray by index. Each
 * bind goes through bindItems into addRadioButtons. That method rebuilds the option rows from
 * scratch and sets the status to Incorrect before any option can switch it to Correct.
 */
package com.norvazo.obvavik.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.norvazo.obvavik.Model.GetCourseQuestionsResponseData
import com.norvazo.obvavik.R

import java.util.ArrayList

/* Common Variables */
var userCorrectAnswerCount=0;
/* Common Variables */

class RecyclerAdapterQuestionAnswer(val arrayListQuestion: ArrayList<GetCourseQuestionsResponseData>, val ansArray:ArrayList<String>) : RecyclerView.Adapter<RecyclerAdapterQuestionAnswer.ViewHolder>() {


    override fun getItemCount(): Int {
        return this.arrayListQuestion.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val questionModel = arrayListQuestion[position]
        // ansArray.get throws IndexOutOfBoundsException when ansArray holds fewer entries than the
        // question list that sets the row count.
        val userAnswer=ansArray.get(position);
        holder.bindItems(questionModel,userAnswer,position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_question, parent, false)
        return ViewHolder(v)
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Marks the row Incorrect up front, and only a matching correct option inside
         * addRadioButtons overrides that.
         */
        fun bindItems(question: GetCourseQuestionsResponseData, selectedAnswer: String,position:Int) {
            val rbStatus = itemView.findViewById(R.id.txtResultQuestionStatus) as TextView
            rbStatus.setTextColor(itemView.context.resources.getColor(R.color.colorIndicatior))
            rbStatus.setText(""+" Incorrect ")
            addRadioButtons(question,selectedAnswer)


        }
        fun addRadioButtons(question: GetCourseQuestionsResponseData,selectedAnswer: String){
            val txtQuestion = itemView.findViewById(R.id.txtResultQuestion) as TextView
            val resultAnswerView= itemView.findViewById(R.id.resultAnswerView) as LinearLayout
            val rbStatus = itemView.findViewById(R.id.txtResultQuestionStatus) as TextView
            val txtResultQuestionStatusImage=itemView.findViewById(R.id.txtResultQuestionStatusImage) as ImageView
            // numbering uses the holder's own position
            txtQuestion.text=""+(position+1)+") "+question.question
            val options=question.options
            // A reused or rebound row still holds the option rows of its last question.
            resultAnswerView.removeAllViews()
            rbStatus.setTextColor(itemView.context.resources.getColor(R.color.colorIndicatior));rbStatus.setText("Incorrect");txtResultQuestionStatusImage.setImageResource(R.drawable.ic_wrongicon)
            // options!! throws when the question has no option list, while an empty list skips the
            // loop and leaves the row marked Incorrect.
            for (j in 1..options!!.size) {
                val rg = RadioGroup(itemView.context)
                rg.orientation = LinearLayout.VERTICAL

                val llRadioGroup = LinearLayout(itemView.context)
                llRadioGroup.orientation = LinearLayout.HORIZONTAL;

                val imageView = ImageView(itemView.context)
                val rb = RadioButton(itemView.context)
                rb.id = View.generateViewId()
                // The icon beside each option is a 50 by 50 pixel square, offset 20 down and 30
                // right.
                val lp = LinearLayout.LayoutParams(50, 50)
                lp.topMargin = 20;lp.leftMargin=30
                imageView.layoutParams = lp
                rb.text = options[j-1].answer.toString()
                // The user's choice is matched by answer text, so that option is checked and drawn
                // with the wrong icon unless the next test proves it correct.
                if(options[j-1].answer==selectedAnswer){
                    rb.isChecked=true; rb.setTextColor(itemView.context.resources.getColor(R.color.colorIndicatior));  imageView.setImageResource(R.drawable.ic_wrongicon)

                }

                // Correctness needs both the option's q_id to equal correct_answer and its text to
                // be the chosen one. For example, with correct_answer 2 and the user having picked
                // the text of option q_id 2, this option and the row status turn to tick and
                // Correct. When another option was picked, the correct one gets no highlight.
                if(question.correct_answer==options[j-1].q_id && options[j-1].answer==selectedAnswer){
                    rbStatus.setTextColor(itemView.context.resources.getColor(R.color.colorAccent));rbStatus.setText(" Correct");txtResultQuestionStatusImage.setImageResource(R.drawable.ic_tickicon)
                    rb.isChecked=true;rb.setTextColor(itemView.context.resources.getColor(R.color.colorAccent));imageView.setImageResource(R.drawable.ic_tickicon)

                }
                // Each option becomes its own horizontal row, radio button first and icon after,
                // appended in list order.
                llRadioGroup.addView(rb);llRadioGroup.addView(imageView);
                resultAnswerView.addView(llRadioGroup)

            }
        }

    }
}
